/*
 * Oracle-specific condition type whose constructors only forward the condition text, the optional
 * value and the optional operator to SqlCondition.
 */
package org.wellevia.sql.oracle;

import org.wellevia.data.sql.SqlCondition;

public class OracleCondition extends SqlCondition
{
	public OracleCondition() {}

	public OracleCondition(String condition) {
		super(condition);
	}

	public OracleCondition(String condition, Object val) {
		super(condition, val);
	}//c'tor
	/**
	 * The operator is passed unchanged to the superclass.
	 */
	public OracleCondition(String condition, Object val, String operator) {
		super(condition, val, operator);
	}

}
