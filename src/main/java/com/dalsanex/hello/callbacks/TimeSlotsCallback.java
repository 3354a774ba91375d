/*
 * Receives the device's time slots as they stand after each time-slot request.
 */
package com.dalsanex.hello.callbacks;

import com.dalsanex.hello.configuration.HNTimeSlot;

import java.util.ArrayList;

public interface TimeSlotsCallback {
    void onTimeSlotsReceived(ArrayList<HNTimeSlot> timeslots, String hnId, Integer code);
}
