/*
 * Wraps one listener interface with int-action callbacks for each storage medium.
 */
package com.garmetec.vilib;

public class FunctionListener {


    public interface MediaListener {

        void mediaUSB1(int action);

        void mediaUSB2(int action);

        void mediaSDCARD(int action);
    }

}
