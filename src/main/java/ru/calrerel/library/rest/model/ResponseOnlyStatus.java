package ru.calrerel.library.rest.model;

/**
 * Reply that carries only the status and its code.
 */
public class ResponseOnlyStatus {
    public String status;
    public Integer code;
}
