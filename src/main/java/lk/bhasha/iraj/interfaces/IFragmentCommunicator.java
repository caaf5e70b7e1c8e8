package lk.bhasha.iraj.interfaces;

import android.os.Bundle;

/**
 * To communicate between fragments.
 *
 */
public interface IFragmentCommunicator {
    /**
     * The data bundle's keys are agreed between the sending and receiving fragments.
     */
    void fragmentCommunicator(Bundle data);
}
