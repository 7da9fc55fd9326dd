package com.calrerel.ui.view.page;

/**
 * 阅读页的样式
 */
public enum PageMode {
    /**
     * Page-turn styles available in the reader.
     */
    SIMULATION, // 仿真
    COVER, // 覆盖
    SLIDE, // 平移
    NONE, // 无效果
    SCROLL // 滑动
}
