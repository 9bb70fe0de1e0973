/*
 * Holds the server root addresses and service path names as public static fields that are not
 * final and can be reassigned at runtime. The update check joins rootUrl with the version file
 * path.
 */
package com.evriza.owlfun.http.api;

public class WebOperationAddress {
    public static  String rootUrl = "http://www.appserver.example/";//服务器根地址
    public static  String rootUrlWCF = "http://ws.appserver.example/";//服务器根地址
    public static  String markService = "MarkInfo";//关注服务
    public static  String flowFriendService = "FriendInfo";//朋友的流
    public static  String picService = "PictureInfo";//关于图片的服务
    public static  String friendService = "Friend.asmx";//朋友的接口
    public static  String uploadService = "UploadingShare.asmx";//上传作品的接口
    public static String pwdService = "WebPassword.asmx";//密码接口
    public static  String driftService = "Drift.asmx";//漂流瓶接口
    public static  String commonService = "Communal.asmx";//公共接口
    public static  String sketchService = "Sketch.asmx";//底稿

}
