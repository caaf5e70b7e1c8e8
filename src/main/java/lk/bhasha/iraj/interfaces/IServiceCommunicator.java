package lk.bhasha.iraj.interfaces;

import android.os.Bundle;

/**
 * To communicate with a service.
 *
 */
public interface IServiceCommunicator {
    /**
     * The bundle's keys are agreed between the service and the component using it.
     */
    void communicator(Bundle bundle);
}
