/*
 * Carries one measurement as a plain bean: identity, instrument, source, timing, three values and
 * a weight, plus a name-to-value segment map. Each scalar field is set and read on its own with no
 * checks, so numeric fields read 0 and object fields null until they are set. Segments accumulate
 * through addSegment into a map created with the object, and getSegmentationMap exposes that same
 * map.
 */
package com.raldevik.measurement.types.impl;

import com.raldevik.cdo.EnumManagedObjectType;
import com.raldevik.measurement.IMeasurement;

import java.util.HashMap;
import java.util.Map;

/**
 * A measurement as it travels between a source, the short-term store and a collector: the values
 * over one time interval and the segments (name to value) it was taken for.
 */
public class MeasurementTransfer implements IMeasurement {

    private String id;
    private String instrument;
    private long recordingTime;
    private double sourceDown;
    private String sourceId;
    private EnumManagedObjectType sourceType;
    private long timeInterval;
    private long timestamp;
    private double value1;
    private double value2;
    private double value3;
    private double weight;
    /**
     * Created with each instance, so getSegmentationMap never returns null even before any segment
     * is added.
     */
    private Map segments = new HashMap();

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getInstrument() { return instrument; }

    public void setInstrument(String instrument) { this.instrument = instrument; }

    public long getRecordingTime() { return recordingTime; }

    public void setRecordingTime(long recordingTime) { this.recordingTime = recordingTime; }

    public double getSourceDown() { return sourceDown; }

    public void setSourceDown(double sourceDown) { this.sourceDown = sourceDown; }

    public String getSourceId() { return sourceId; }

    public void setSourceId(String sourceId) { this.sourceId = sourceId; }

    public EnumManagedObjectType getSourceType() { return sourceType; }

    public void setSourceType(EnumManagedObjectType sourceType) { this.sourceType = sourceType; }

    public long getTimeInterval() { return timeInterval; }

    public void setTimeInterval(long timeInterval) { this.timeInterval = timeInterval; }

    public long getTimestamp() { return timestamp; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public double getValue1() { return value1; }

    public void setValue1(double value1) { this.value1 = value1; }

    public double getValue2() { return value2; }

    public void setValue2(double value2) { this.value2 = value2; }

    public double getValue3() { return value3; }

    public void setValue3(double value3) { this.value3 = value3; }

    public double getWeight() { return weight; }

    public void setWeight(double weight) { this.weight = weight; }

    /**
     * Adding a name that is already present replaces its earlier value, so each name keeps only
     * its last value; HashMap also accepts null names and values.
     */
    public void addSegment(String name, String value) {
        segments.put(name, value);
    }

    /**
     * Returns the internal map itself, not a copy, so callers that add or remove entries change
     * this measurement's segments.
     */
    public Map getSegmentationMap() {
        return segments;
    }
}
