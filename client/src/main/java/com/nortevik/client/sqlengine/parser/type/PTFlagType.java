package com.nortevik.client.sqlengine.parser.type;

/**
 * The keywords a flag node of the parse tree stands for.
 */
public enum PTFlagType
{
    IS,
    NOT,
    ALL,
    ANY,
    DISTINCT,
    ASC,
    DESC,
    DEFAULT
}
