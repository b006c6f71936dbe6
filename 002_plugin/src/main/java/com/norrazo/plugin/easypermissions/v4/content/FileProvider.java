package com.norrazo.plugin.easypermissions.v4.content;

/**
 * 插件的 FileProvider（清单中的 authority 为 包名.norrazoFileProvider），功能来自 androidx.core
 */
public class FileProvider extends androidx.core.content.FileProvider {
}
