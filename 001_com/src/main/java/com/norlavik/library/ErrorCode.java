/*
 * Lists the library's error conditions, each paired with a fixed readable message that is set in
 * its constructor and returned by getErrorMessage.
 */
package com.norlavik.library;

public enum ErrorCode {
    GENERAL_BUILDING_NOT_FOUND("Building not found."),

    GENERAL_SERVER_UNREACHABLE("Server not reachable."),
    AUTH_LICENSE_EXCEEDED("License key exeeded, contact app author."),
    AUTH_LICENSE_NOTEXISTING("License key does not exist."), 
    AUTH_OBLIGATORY_IO_REQUEST("Could not send auth request to service.example."),
    
    LOCATING_DEVICE_NOT_CALIBRATED("No device calibration available, contact support@service.example.");
    
    private final String message;
    
    private ErrorCode(String message){
        this.message = message;
    }
    
    /** the specific error message */
    public String getErrorMessage() {
    	return this.message;
    }
}
