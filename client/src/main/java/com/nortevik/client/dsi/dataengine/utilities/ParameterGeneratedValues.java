package com.nortevik.client.dsi.dataengine.utilities;

/**
 * Which generated values (auto-generated keys) an execution is to return with its results; the JDBC layer
 * asks for none.
 */
public final class ParameterGeneratedValues {
}
