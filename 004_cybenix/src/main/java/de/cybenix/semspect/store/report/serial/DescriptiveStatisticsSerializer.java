/*
 * Kryo serializer for DescriptiveStatistics that stores only the array of values and rebuilds a
 * new statistics object from it on read, so every summary is recomputed from those values.
 */
package de.cybenix.semspect.store.report.serial;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class DescriptiveStatisticsSerializer extends Serializer<DescriptiveStatistics> {

    @Override
    public void write(Kryo kryo, Output output, DescriptiveStatistics object) {
        // The array is written with its class tag, which read relies on when it calls
        // readClassAndObject and casts to double[].
        kryo.writeClassAndObject(output, object.getValues());
    }

    @Override
    public DescriptiveStatistics read(Kryo kryo, Input input, Class<? extends DescriptiveStatistics> type) {
        double[] values = (double[]) kryo.readClassAndObject(input);
        return new DescriptiveStatistics(values);
    }
}
