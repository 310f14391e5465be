/* Stand-in for the GENE framework (com.aldarex.gene): the procedure op for DB2 names; the JDBC call is the same. */
package com.aldarex.gene.jdbc.procedure;

public class ProcedureOpForDB2 extends ProcedureOpForOracle {
}
