package com.nortevik.client.sqlengine.executor.etree.temptable.column;

/**
 * Sizes of the values that the executor keeps in memory.
 */
public final class ColumnSizeCalculator
{
    private ColumnSizeCalculator()
    {
    }

    /**
     * The sizes of Java objects, which depend on the JVM's references: 4 bytes on a 32-bit JVM, 8 on a 64-bit one.
     */
    public enum JavaSize
    {
        JVM_32_BIT,
        JVM_64_BIT
    }
}
