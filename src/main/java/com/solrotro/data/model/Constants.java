package com.solrotro.data.model;

/**
 * 地图数据常量类
 * 
 */
public class Constants {

}
