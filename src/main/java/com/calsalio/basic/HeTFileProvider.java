package com.calsalio.basic;

import android.support.v4.content.FileProvider;

/**
 * 自定义的FileProvider，供拍照和裁剪使用
 */
public class HeTFileProvider extends FileProvider {
}
