/*
 * Stand-in for the Umeng app-recommendation data source (com.umeng.xp.controller.
 * ExchangeDataService), an outside ad service that is not rebuilt: it holds no recommendations.
 */
package com.umeng.xp.controller;

public class ExchangeDataService {
}
