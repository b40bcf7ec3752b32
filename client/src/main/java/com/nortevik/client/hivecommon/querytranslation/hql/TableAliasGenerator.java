package com.nortevik.client.hivecommon.querytranslation.hql;

import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.sqlengine.aeprocessor.aetree.AEDefaultVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AENamedRelationalExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AETable;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Generates an alias for an AETable if it does
 * not have a correlation name already. A correlation name may already exist
 * if the query the user gave us uses SELECT x FROM a AS b.
 */
public class TableAliasGenerator extends AEDefaultVisitor<String>
{
    /**
     * the map that stores AENamedRelation object as the key and its auto generated table alias as value
     */
    private HashMap<AENamedRelationalExpr, String> m_generatedTableAlias;
    
    public TableAliasGenerator(IAENode baseNode) throws ErrorException
    {
        try 
        {
            m_generatedTableAlias = new HashMap<AENamedRelationalExpr, String>();
            // Walks the whole tree in the constructor, so the map is complete once the object
            // exists. Any ErrorException raised during the walk is rethrown as a general
            // translation error.
            defaultVisit(baseNode);
        }
        catch (ErrorException ex)
        {
            throw HiveJDBCCommonDriver.s_HiveMessages
            .createGeneralException(HiveJDBCMessageKey.HIVE_TRANSLATION_ERR.name(), "translation error");
        }
    }
    
    public HashMap<AENamedRelationalExpr, String> getGeneratedTableAlias()
    {
        // Returns the field itself, so callers see and share the same map.
        return m_generatedTableAlias;
    }
    
    @Override
    public String visit(AETable aetable) throws ErrorException
    {
        if (!aetable.hasCorrelationName())
        {
            // add alias to map
            // Prepend at least the schema name to the table to create an alias, to avoid name collisions for a table
            // that then coincides with a column name.
            String generatedAlias = aetable.getSchemaName()  + "_" + aetable.getTableName();                
            // Keyed by the table node. Tables that already have a correlation name get no entry.
            // For example, schema "sales" and table "orders" give "sales_orders".
            m_generatedTableAlias.put(aetable, generatedAlias);
        }
        // Still visits the table's children so nested nodes get aliases too. Only the map matters,
        // so the return value is null.
        defaultVisit(aetable); 
        return null;
    }
    
    @Override
    public String defaultVisit(IAENode parentNode) throws ErrorException
    {
        StringBuilder builder = new StringBuilder();
        
        Iterator<?> iterator = parentNode.getChildItr();
        while (iterator.hasNext())
        {
            IAENode node = (IAENode)iterator.next();
            // The concatenated child results are not used by the constructor; the map is the real
            // output.
            String result = node.acceptVisitor(this);
            builder.append(result);
        }
        return builder.toString();
    }

}
