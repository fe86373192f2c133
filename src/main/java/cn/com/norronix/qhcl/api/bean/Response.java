/*
 * Envelope Gson fills for each Api reply: flag, message, typed data.
 */
package cn.com.norronix.qhcl.api.bean;

public class Response<E> {
    public boolean success;
    public String message;
    public E data;


    public Response() {
    }
}
