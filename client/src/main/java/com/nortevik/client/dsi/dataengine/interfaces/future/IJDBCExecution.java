/*
 * Extends IExecution with output-parameter registration. The caller builds an
 * OutputParameterRegistration holding a type, with an optional scale or type name, and passes it
 * with a parameter id to registerOutParameter, which answers with one of three RegistrationResult
 * outcomes.
 */
package com.nortevik.client.dsi.dataengine.interfaces.future;

import com.nortevik.client.dsi.dataengine.utilities.SqlTypeWrapper;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.SQLException;

public interface IJDBCExecution extends IExecution {

    public enum RegistrationResult {
        REGISTRATION_SUCEEDED,
        REGISTERED_TYPE_NOT_SUPPORTED,
        CONVERSION_TO_REGISTERED_TYPE_NOT_SUPPORTED
    }

    public final class OutputParameterRegistration {

        /**
         * Holds either a boxed int type code or an object accepted by SqlTypeWrapper.isSQLType.
         * getSqlType returns it as Object, so readers must test which kind it is.
         */
        private final Object m_type;
        private final String m_typeName;
        /**
         * This is null unless a scale constructor was used. At most one of scale and type name is
         * ever set, since no constructor takes both.
         */
        private final Integer m_scale;

        /**
         * The int constructors store the code unchecked, and only the Object constructors validate
         * it.
         */
        public OutputParameterRegistration(int sqlType) {
            m_type = sqlType;
            m_typeName = null;
            m_scale = null;
        }

        public OutputParameterRegistration(int sqlType, int scale) {
            m_type = sqlType;
            m_typeName = null;
            m_scale = scale;
        }

        public OutputParameterRegistration(int sqlType, String typeName) {
            m_type = sqlType;
            m_typeName = typeName;
            m_scale = null;
        }

        public OutputParameterRegistration(Object sqlType) {
            checkType(sqlType);
            m_type = sqlType;
            m_typeName = null;
            m_scale = null;
        }

        public OutputParameterRegistration(Object sqlType, int scale) {
            checkType(sqlType);
            m_type = sqlType;
            m_typeName = null;
            m_scale = scale;
        }

        public OutputParameterRegistration(Object sqlType, String typeName) {
            checkType(sqlType);
            m_type = sqlType;
            m_typeName = typeName;
            m_scale = null;
        }

        /**
         * Rejects an object that SqlTypeWrapper.isSQLType does not accept by throwing an unchecked
         * RuntimeException, so a bad argument fails during construction.
         */
        private void checkType(Object sqlType) {
            if (!SqlTypeWrapper.isSQLType(sqlType)) {
                throw new RuntimeException(
                        String.format(
                                "'sqlType' parameter must implement java.sql.SQLType, was of type \"%s\" that did not!",
                                sqlType.getClass().getCanonicalName()));
            }
        }

        public Object getSqlType() {
            return m_type;
        }

        public String getTypeName() {
            return m_typeName;
        }

        public Integer getScale() {
            return m_scale;
        }
    }

    RegistrationResult registerOutParameter(int parameterId, OutputParameterRegistration registration) throws SQLException, ErrorException;
}
