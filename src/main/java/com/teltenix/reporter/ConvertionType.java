package com.teltenix.reporter;

/**
 * 上报转化类型
 */

public enum ConvertionType {
    //取消下载
    CONVERTION_TYPE_USER_CANCEL_DOWNLOAD,

    //暂停下载
    CONVERTION_TYPE_USER_PAUSE_DOWNLOAD,

    //下载开始
    CONVERTION_TYPE_DOWNLOAD_START,

    //下载完成
    CONVERTION_TYPE_DOWNLOAD_COMPLETE,

    //安装完成
    CONVERTION_TYPE_INSTALL_COMPLETE,

    //开始安装
    CONVERTION_TYPE_START_INSTALL
}
