package com.prinolor.android.teamie.data.entity

/**
 * 应用配置 实体类
 */
data class AppConfig(
        // 七牛空间 token
        var qiniuToken: String,
        // 升级信息
        val update: String)
