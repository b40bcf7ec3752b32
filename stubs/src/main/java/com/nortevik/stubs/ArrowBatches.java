package com.nortevik.stubs;

import com.nortevik.client.jdbc42.internal.apache.arrow.memory.RootAllocator;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.BigIntVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.BitVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.DateDayVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.FieldVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.Float4Vector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.Float8Vector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.IntVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.SmallIntVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.TimeStampMicroTZVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.TinyIntVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.VarBinaryVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.VarCharVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.VectorSchemaRoot;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.ipc.ArrowStreamWriter;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.types.DateUnit;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.types.FloatingPointPrecision;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.types.TimeUnit;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.types.pojo.ArrowType;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.types.pojo.Field;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.types.pojo.FieldType;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.types.pojo.Schema;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TSparkArrowBatch;
import com.nortevik.client.jdbc42.internal.jpountz.lz4.LZ4FrameOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in server for tests and tries, not the product: writes result rows as Spark's Arrow results,
 * each batch one Arrow IPC stream (the schema, then one record batch of at most batchRows rows), LZ4 framed when
 * asked, as the driver's ArrowBuffer reads them. Integers, floating point, booleans, dates and binaries travel as
 * Arrow types; timestamps as UTC microseconds (wall-clock time) or as text; decimals, strings, arrays and the rest
 * as text, as in the row-based results ({@link Rows}).
 */
final class ArrowBatches implements AutoCloseable {
    private final RootAllocator m_allocator = new RootAllocator();
    private final VectorSchemaRoot m_root;
    private final Rows.Col[] m_cols;
    private final int m_batchRows;
    private final boolean m_lz4;
    private final List<TSparkArrowBatch> m_batches = new ArrayList<>();

    /**
     * @param cols the result columns.
     * @param timestampAsArrow true to send timestamps as Arrow timestamps, false as text.
     * @param batchRows the most rows in one batch.
     * @param lz4 true to LZ4-frame each batch.
     */
    ArrowBatches(Rows.Col[] cols, boolean timestampAsArrow, int batchRows, boolean lz4) {
        List<Field> fields = new ArrayList<>();
        for (Rows.Col col : cols) {
            ArrowType type = switch (col.type()) {
                case BOOLEAN_TYPE -> ArrowType.Bool.INSTANCE;
                case TINYINT_TYPE -> new ArrowType.Int(8, true);
                case SMALLINT_TYPE -> new ArrowType.Int(16, true);
                case INT_TYPE -> new ArrowType.Int(32, true);
                case BIGINT_TYPE -> new ArrowType.Int(64, true);
                case FLOAT_TYPE -> new ArrowType.FloatingPoint(FloatingPointPrecision.SINGLE);
                case DOUBLE_TYPE -> new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE);
                case DATE_TYPE -> new ArrowType.Date(DateUnit.DAY);
                case TIMESTAMP_TYPE -> timestampAsArrow ? new ArrowType.Timestamp(TimeUnit.MICROSECOND, "UTC")
                        : ArrowType.Utf8.INSTANCE;
                case BINARY_TYPE -> ArrowType.Binary.INSTANCE;
                case NULL_TYPE -> ArrowType.Null.INSTANCE;
                default -> ArrowType.Utf8.INSTANCE;
            };
            fields.add(new Field(col.name(), FieldType.nullable(type), null));
        }
        m_root = VectorSchemaRoot.create(new Schema(fields), m_allocator);
        m_root.allocateNew();
        m_cols = cols;
        m_batchRows = Math.max(1, batchRows);
        m_lz4 = lz4;
    }

    /** Adds the current row of rs (columns[i] read from H2 column index[i]); a full batch is written out. */
    void add(ResultSet rs, int[] index) throws SQLException, IOException {
        int row = m_root.getRowCount();
        for (int c = 0; c < m_cols.length; c++) {
            Object value = index[c] > 0 ? rs.getObject(index[c]) : null;
            if (null == value) {
                continue; // the validity bit stays clear
            }
            FieldVector v = m_root.getVector(c);
            switch (v.getMinorType()) {
                case BIT -> ((BitVector) v).setSafe(row, (Boolean) value ? 1 : 0);
                case TINYINT -> ((TinyIntVector) v).setSafe(row, ((Number) value).byteValue());
                case SMALLINT -> ((SmallIntVector) v).setSafe(row, ((Number) value).shortValue());
                case INT -> ((IntVector) v).setSafe(row, ((Number) value).intValue());
                case BIGINT -> ((BigIntVector) v).setSafe(row, ((Number) value).longValue());
                case FLOAT4 -> ((Float4Vector) v).setSafe(row, ((Number) value).floatValue());
                case FLOAT8 -> ((Float8Vector) v).setSafe(row, ((Number) value).doubleValue());
                case DATEDAY -> ((DateDayVector) v).setSafe(row, (int) ((Date) value).toLocalDate().toEpochDay());
                case TIMESTAMPMICROTZ -> {
                    LocalDateTime t = ((Timestamp) value).toLocalDateTime();
                    ((TimeStampMicroTZVector) v).setSafe(row,
                            t.toEpochSecond(ZoneOffset.UTC) * 1_000_000 + t.getNano() / 1000);
                }
                case VARBINARY -> ((VarBinaryVector) v).setSafe(row, (byte[]) value);
                case NULL -> { }
                default -> ((VarCharVector) v).setSafe(row, Rows.text(rs, index[c], m_cols[c]).getBytes(StandardCharsets.UTF_8));
            }
        }
        m_root.setRowCount(row + 1);
        if (m_root.getRowCount() >= m_batchRows) {
            flush();
        }
    }

    /** @return the batches of the rows added, the last one written out now. */
    List<TSparkArrowBatch> finish() throws IOException {
        if (m_root.getRowCount() > 0) {
            flush();
        }
        return m_batches;
    }

    private void flush() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ArrowStreamWriter writer = new ArrowStreamWriter(m_root, null, bytes)) {
            writer.writeBatch();
            writer.end();
        }
        byte[] batch = bytes.toByteArray();
        m_batches.add(new TSparkArrowBatch(ByteBuffer.wrap(m_lz4 ? lz4(batch) : batch), m_root.getRowCount()));
        m_root.clear();
        m_root.allocateNew();
        m_root.setRowCount(0);
    }

    /** @return the bytes LZ4 framed. */
    static byte[] lz4(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (OutputStream lz4 = new LZ4FrameOutputStream(out)) {
            lz4.write(bytes);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        m_root.close();
        m_allocator.close();
    }
}
