/*
 * Builds an AEValueExprList from a parse tree list. It adds one value expression per child, in the
 * list's order, each built by a single AEValueExprBuilder on this builder's scope.
 */
package com.nortevik.client.sqlengine.aeprocessor.aebuilder.value;

import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEBuilderBase;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEQueryScope;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.sqlengine.parser.parsetree.IPTNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTListNode;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.Iterator;

/**
 * Builds a list of values: a row value constructor, arguments, a VALUES row.
 */
public class AERowValueListBuilder extends AEBuilderBase<AEValueExprList>
{
    public AERowValueListBuilder(AEQueryScope queryScope)
    {
        super(queryScope);
    }

    @Override
    public AEValueExprList visit(PTListNode node) throws ErrorException
    {
        // An empty list node yields an empty list. Aggregates found in any value are recorded in
        // the shared scope by the value builder.
        AEValueExprList list = new AEValueExprList();
        AEValueExprBuilder valueBuilder = new AEValueExprBuilder(getQueryScope());
        for (Iterator<IPTNode> values = node.getChildItr(); values.hasNext();)
        {
            list.addNode(valueBuilder.build(values.next()));
        }
        return list;
    }
}
