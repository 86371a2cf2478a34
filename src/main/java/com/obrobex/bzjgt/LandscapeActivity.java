package com.obrobex.bzjgt;

/**
 * 横屏加载目标页面的Activity（横屏由AndroidManifest.xml设置）
 */
public class LandscapeActivity extends ViewerActivity {
}
