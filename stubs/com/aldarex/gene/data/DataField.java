/* Stand-in for the GENE framework (com.aldarex.gene): a named value. */
package com.aldarex.gene.data;

public class DataField implements DataElement, Cloneable, java.io.Serializable {

	private String name;

	private Object value;

	private String dataType;

	private boolean required;

	public DataField(String name) {
		this.name = name;
	}

	public DataField(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String toJSon() {
		if (value instanceof DataElement) {
			return ((DataElement) value).toJSon();
		}
		return value == null ? "\"\"" : quote(value.toString());
	}

	public Object clone() {
		DataField copy = new DataField(name, value instanceof DataElement ? ((DataElement) value).clone() : value);
		copy.dataType = dataType;
		copy.required = required;
		return copy;
	}

	public String toString() {
		return "<" + name + ">" + (value == null ? "" : value) + "</" + name + ">";
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}
}
