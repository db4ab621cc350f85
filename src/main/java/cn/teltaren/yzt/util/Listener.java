/*
 * Callbacks to load data and to refresh the user interface.
 */
package cn.teltaren.yzt.util;

public interface Listener { 
 /** 
  * 加载数据 
  */ 
 public void getData(); 
  
 /** 
  *更新UI 
  */ 
 public void updateUI(); 
 }
