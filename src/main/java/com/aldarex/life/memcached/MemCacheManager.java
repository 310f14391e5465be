/*
 * Implements ICache over one memcached client, fetched from LifeMemcachedSessionService when the
 * class loads, and adds helpers that move values between a Context, maps and cached objects. The
 * cache operations map onto the client's get, delete, add, replace and set calls. synchrMemcached
 * uses reflection to fill an object's fields from same-named context elements and caches the
 * object under a key. synchrMemcached2Context copies getter results back into a context. The
 * setMemcachedValue overloads and synchrMemcachedParas2Context work from "|"-separated names or
 * from maps.
 */
package com.aldarex.life.memcached;

import com.danga.MemCached.MemCachedClient;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.DuplicatedDataNameException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.life.base.LifeBeanRefUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 用Memcache来管理缓存
 * 
 */
public class MemCacheManager  implements ICache{
	/**
	 * The client is fetched during class initialization, so loading this class triggers the
	 * memcached setup, and all instances share this one client.
	 */
	private static MemCachedClient mc = LifeMemcachedSessionService.getInstance()
			.getMemCachedClient();

	/**
	 * 通过key从Cache中获取Object值
	 * @param key key
	 * @return Object值
	 */
	@Override
	public Object get(String key) {
		return mc.get(key);
	}
	
	/**
	 * 根据key删除缓存中的对象
	 * @param key key
	 */
    public void remove(String key){
		mc.delete(key);
	}
    
	/**
	 * 将对象放入Cache
	 * @param key key
	 * @param value Object
	 */
	public void add(String key, Object obj) {
		// memcached add stores only when the key is absent, so an existing entry is left
		// unchanged.
		mc.add(key, obj);
	}
	/**
     * 更新缓存
     * @param key
     * @param value
     */
    public void update(String key, Object obj){
    	// replace stores only when the key already exists; for a missing key nothing is stored.
    	mc.replace(key, obj);
    }
    /**
     * 如果不存在该key，新增缓存对象；否则更新缓存对象
     * @param key
     * @param value
     */
    public void saveOrupdate(String key, Object obj){
    	// A key that reads as null, because it is absent or has expired, goes through add; any
    	// other key is overwritten by replace.
    	if (mc.get(key)!=null) {
    		mc.replace(key, obj);
		}else{
			mc.add(key, obj);
		}
    }
    /**
     * 测试服务器是否正常工作.
     */
    public boolean isConnServer() {
		// The current-millisecond prefix keeps successive probe keys distinct.
		String k = String.valueOf(System.currentTimeMillis()) + "_memcached_conn_test";
		// set stores whether or not the key existed, so false means the write itself failed; the
		// delete is tried only after a successful write.
		boolean success = mc.set(k, k);
		if (success) {
			mc.delete(k);
		}
		return success;
	}
    
    
    public void synchrMemcached(Context context,String key,Object obj){
    	String classpath=obj.getClass().getName();//类路径名
		Class cls = null;
    	try {
			cls = Class.forName(classpath);
		} catch (ClassNotFoundException e) {		
			e.printStackTrace();
		}
    	
    	Map<String,Object> valMap = new HashMap<String, Object>();
		if(cls!=null){
			// getDeclaredFields returns only fields declared in the object's own class, so
			// inherited fields are never filled.
			Field[] fieldlist= cls.getDeclaredFields();//获取所有的属性
			for(int i=0;i<fieldlist.length;i++){
				Field field=fieldlist[i];
				String name=field.getName();//获取属性名
				if (context != null) {
					if (context.containsKey(name)) {
						// 设置属性值。
						Object val = null;
						Object objs = null;
						try {
							objs = context.getDataElement(name);
							// A DataField contributes its value and an IndexedCollection is stored
							// as itself; any other element type puts null under the name.
							if(objs instanceof DataField){
								DataField dataField = (DataField)objs;
								val = dataField.getValue();
							}else if (objs instanceof IndexedCollection){
								val = (IndexedCollection)objs;
							}
							// A failed lookup is printed and the name is left out of the map, and
							// the loop goes on with the next field.
							valMap.put(name, val);
						} catch (ObjectNotFoundException e) {
							e.printStackTrace();
						} catch (InvalidArgumentException e) {
							e.printStackTrace();
						}
					}
				}					
			}		
		}
		LifeBeanRefUtil.setFieldValue(obj, valMap); //设置字段的值后放入缓存
		// Because add is used, an object already cached under this key is not replaced.
		mc.add(key, obj);
    }
    
    /**
     * 将context中指定字段的值放入map.
     * @param context 输入内容
     * @param map
     * @param packFields
     * @return
     */
    public Map<String,Object> synchrMemcachedFromContext(Context context,Map<String, Object> map,ArrayList<String> packFields){
		// Names missing from the context are skipped, and values are the raw context.get results;
		// the caller's map is filled and returned.
		for (int i = 0; i < packFields.size(); i++) {
			String dataField = packFields.get(i);
			if (context.containsKey(dataField)) {
				map.put(dataField,context.get(dataField));
			}
		}
		return map;	
		
	}
    
    
    /**
     * 将context中的数据设置到对象obj的字段中.
     * @param context 
     * @param dataField  key，多个以"|"分隔
     * @param obj
     * @throws ObjectNotFoundException
     * @throws InvalidArgumentException
     */
    public  void setMemcachedValue(Context context,String dataField,Object obj) throws ObjectNotFoundException, InvalidArgumentException {
		String key = "";
		Map<String, Object> valMap = new HashMap<String, Object>();
		// Names are separated by "|", e.g. "a|b" sets fields a and b.
		if (dataField.contains("|")) {
			// The pipe is escaped because split takes a regex, in which a bare | means
			// alternation. Exceptions from getDataValue reach the caller before setFieldValue
			// runs.
			String[] arr = dataField.split("\\|");
			for (int i = 0; i < arr.length; i++) {
				key = arr[i];
				Object val = context.getDataValue(key);
				valMap.put(key, val);
			}
		} else {
			Object val = context.getDataValue(dataField);
			valMap.put(dataField, val);
		}
		LifeBeanRefUtil.setFieldValue(obj, valMap);
	}
    /**
     * 将context中的数据放入map.
     */
    public void setMemcachedValue(Context context,String dataField,Map<String,Object> map) throws ObjectNotFoundException, InvalidArgumentException {
		String key = "";
		// Splits the names the same way as the other overload, but stores the raw context.get
		// values in the caller's map and sets no fields.
		if (dataField.contains("|")) {
			String[] arr = dataField.split("\\|");
			for (int i = 0; i < arr.length; i++) {
				key = arr[i];
				Object val = context.get(key);
				map.put(key, val);
			}
		} else {
			Object val = context.get(dataField);
			map.put(dataField, val);
		}
	}
    
    
    
    
    /**
     * 将memcached中的值拷贝到Context中.
     * @param context 目标
     * @param obj  源
     */
    public void synchrMemcached2Context(Context context,Object obj){	
		String classpath=obj.getClass().getName();//类路径名
		Class cls = null;
    	try {
			cls = Class.forName(classpath);
		} catch (ClassNotFoundException e) {		
			e.printStackTrace();
		}
    	
    	if(cls!=null){
			Field[] fieldlist= cls.getDeclaredFields();//获取所有的属性
			for(int i=0;i<fieldlist.length;i++){
				Field field=fieldlist[i];
				String name=field.getName();//获取属性名
				if(context!=null){
					// serialVersionUID is skipped. Every other field needs a public no-argument
					// getter named "get" plus the capitalized name, so field amount is read with
					// getAmount. A field without one throws; the exception is printed and the
					// field is skipped.
					if(!name.equals("serialVersionUID")){
						String getMethodName = "get" + toFirstLetterUpperCase(name);
						Object value;
						try {
							value = cls.getMethod(getMethodName).invoke(obj);
							context.put(name, value);
						} catch (Exception e) {
							e.printStackTrace();
						}							
					}
				}
			}		
		}
	}

 public void  synchrMemcachedParas2Context(Context context,Map<String,Object> memcachedMap){
    	Iterator it = memcachedMap.entrySet().iterator();
    	while (it.hasNext()) {		
    		Map.Entry entry = (Map.Entry) it.next();
    		Object keys = entry.getKey();
    		Object value = entry.getValue();
    		if(context!=null){							//当上下文不为空时，可以将值放置于上下文中
    			// Only keys that the context already holds take the cached value.
    			if(context.containsKey(keys)){
    				try {
						DataElement dataElement = context.getDataElement((String)keys);
						// A DataField is updated in place. Any other element is removed before the
						// add, so the add does not hit a duplicate name. The cached value must
						// then be a DataElement, or the cast throws a ClassCastException, which is
						// not caught here.
						if(dataElement instanceof DataField){
							context.put(keys.toString(),value);
						}else {
							context.removeDataElement((String)keys);
							context.addDataElement((DataElement)value);
						}
					} catch (ObjectNotFoundException e) {
						e.printStackTrace();
					} catch (InvalidArgumentException e) {
						e.printStackTrace();
					} catch (DuplicatedDataNameException e) {
						e.printStackTrace();
					}			
    			}
			}		
		}
}
    /**
     * 将字符串的首字母变成大写
     * @param s  	
     * @return
     */
	private String toFirstLetterUpperCase(String s){  
		// Strings shorter than two characters come back unchanged, so a field named "x" leads to
		// the getter name "getx".
		if(s!=null&&s.length()>=2){
	    String ns = s.substring(0, 1).toUpperCase();  
	    return ns + s.substring(1, s.length());  
		}else {
			return s;
		}
	}  
}
