package com.jallarex.callbus_ryujo.model;

/**
 * 优惠信息
 */

public class SalesPromotionModel {
}
