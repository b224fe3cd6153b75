/*
 * Encrypted package names, decrypted by MutexChecker; their order decides which apps each one
 * checks.
 */
package com.quick.easyswipe.mutex;

import java.util.ArrayList;
import java.util.List;

/**
 * 互斥的应用列表（加密的包名）<br>
 * 用来识别其它划划应用是否处于开启状态
 * 
 */
public class MutexList {
    public static final List<String> mutexPackages = new ArrayList<String>();
}
