/*
 * Asks the JMF capture device manager for devices that can record linear 16-bit mono audio at
 * 48,000 samples per second. It prints how many it found and then the first one's name.
 */
package edu.gatech.cc.itell;

import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.format.AudioFormat;

public class OldAudioRecorder {

    public static void main(String[] args){

        Vector deviceList = CaptureDeviceManager.getDeviceList( new AudioFormat("linear",       //Linear data encoding
                                                                    48000.0,            //Sample rate
                                                                    16,                //Sample size in bits
                                                                    1) );               //Mono
System.out.println("Device List Size: " + deviceList.size());

    CaptureDeviceInfo di = null;



    // With no device the program exits with status -1 before di is used, so getName only runs on a
    // device that was found.
    if(deviceList.size() > 0)
      di = (CaptureDeviceInfo)deviceList.firstElement();
    else{
      //no device available exit
      System.out.println("Recording Device could not be found!");
      System.exit(-1);
    }

    System.out.println(di.getName());

    }

}
