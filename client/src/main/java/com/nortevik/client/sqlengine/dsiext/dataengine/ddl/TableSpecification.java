package com.nortevik.client.sqlengine.dsiext.dataengine.ddl;

/**
 * The specification of a table that a CREATE TABLE statement asks SqlDataEngine.createTable for; what it holds is
 * for the data engines that create tables to read.
 */
public class TableSpecification
{
}
