package org.wellevia.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conditions to be applied to the data access: column conditions, a free condition text and the
 * order of the result.
 */
public abstract class Condition
{
	/**
	 * Column name to value, in the order the conditions were added.
	 */
	protected Map m_cond;
	/**
	 * Order of the result; only subclasses touch it.
	 */
	protected List m_orderBy;
	/**
	 * Free condition text, null when none was given.
	 */
	protected String m_condition;
	/**
	 * Column name to comparative operator, for the columns that do not compare on equality.
	 */
	protected Map m_operators;

	/**
	 * Constructor
	 */
	public Condition()
	{
	}

	/**
	 * Constructor
	 * @param condition - condition to be applied
	 */
	public Condition(String condition)
	{
		m_condition = condition;
	}

	/**
	 * Constructor
	 * @param condition name of the column
	 * @param value value for the column
	 */
	public Condition(String condition, Object value)
	{
		addCondition(condition, value);
	}

	/**
	 * Constructor
	 * @param condition name of the column
	 * @param value value for the column
	 * @param operator comparative operator
	 */
	public Condition(String condition, Object value, String operator)
	{
		// Only this constructor creates the operator map, so after the other constructors
		// m_operators is null.
		this(condition, value);
		m_operators = new LinkedHashMap();
		m_operators.put(condition, operator);
	}

	/**
	 * Add a column condition
	 * @param name name of the column
	 * @param value value for the column
	 */
	public void addCondition(String name, Object value)
	{
		// Created on first use, so m_cond stays null when no column condition was added. A second
		// value for the same name replaces the first but keeps its place in the order.
		if (m_cond == null)
			m_cond = new LinkedHashMap();
		m_cond.put(name, value);
	}

	/**
	 * @return the condition in the form of the data source
	 */
	public abstract Object getCondition();
}
