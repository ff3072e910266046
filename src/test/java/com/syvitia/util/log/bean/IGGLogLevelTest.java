/*
 * Pins how IGGLogLevel.Companion.createFromLogType folds android.util.Log priorities into three
 * levels, two adjacent priorities per level, from VERBOSE up to ASSERT.
 */
package com.syvitia.util.log.bean;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;

public class IGGLogLevelTest {
    @Test
    public void collapsesLogPrioritiesIntoThreeLevels() {
        assertEquals(IGGLogLevel.BASIC, IGGLogLevel.Companion.createFromLogType(Log.VERBOSE));
        assertEquals(IGGLogLevel.BASIC, IGGLogLevel.Companion.createFromLogType(Log.DEBUG));
        assertEquals(IGGLogLevel.IMPORTANT, IGGLogLevel.Companion.createFromLogType(Log.INFO));
        assertEquals(IGGLogLevel.IMPORTANT, IGGLogLevel.Companion.createFromLogType(Log.WARN));
        assertEquals(IGGLogLevel.CRUCIAL, IGGLogLevel.Companion.createFromLogType(Log.ERROR));
        assertEquals(IGGLogLevel.CRUCIAL, IGGLogLevel.Companion.createFromLogType(Log.ASSERT));
        // A value outside Log's priority constants, 42 here, is expected to map to the most severe
        // level rather than a lower one.
        assertEquals(IGGLogLevel.CRUCIAL, IGGLogLevel.Companion.createFromLogType(42));
    }
}
