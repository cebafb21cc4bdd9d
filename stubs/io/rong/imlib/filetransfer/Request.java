/*
 * Stand-in for RongCloud IMLib's file-transfer request: an upload (POST) of a message's media or a download
 * (GET) of its address into fileName. The app's subclass does the transfer.
 */
package io.rong.imlib.filetransfer;

public abstract class Request {
    public String method;
    public String url;
    public String fileName;
    public Object tag;
    public boolean terminated;
    public RequestCallBack requestCallBack;
    protected final Configuration configuration;

    public Request(Configuration configuration, RequestCallBack requestCallBack) {
        this.configuration = configuration;
        this.requestCallBack = requestCallBack;
    }

    public abstract void sendRequest();

    public abstract String getContentType();

    public abstract FtConst.MimeType getMimeType();

    public abstract String getFormData();

    public abstract String getBoundary();

    public abstract long getContentLength();

    public abstract String getUploadedUrl(String url);
}
