package com.nortevik.client.dsi.dataengine.utilities;

public class ParameterOutputValue {
  private ParameterMetadata m_metadata;
  private DataWrapper m_data = new DataWrapper();

  /**
   * Constructor to create an ParameterOutputValue object.
   *
   * @param metadata The metadata for this parameter.
   */
  protected ParameterOutputValue(ParameterMetadata metadata) {
    m_metadata = metadata;
  }

  /**
   * Retrieves the data of the parameter.
   *
   * @return the value of this parameter.
   */
  public DataWrapper getData() {
    return m_data;
  }

  /**
   * Retrieves the parameter metadata.
   *
   * @return the metadata of this parameter.
   */
  public ParameterMetadata getMetadata() {
    return m_metadata;
  }

  /**
   * Marks the value null using the parameter's declared type; a null metadata passed to the
   * constructor surfaces here as a NullPointerException.
   */
  public void setNull() {
    m_data.setNull(m_metadata.getTypeMetadata().getType());
  }
}
