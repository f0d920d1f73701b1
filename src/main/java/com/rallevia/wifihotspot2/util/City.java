package com.rallevia.wifihotspot2.util;

/**
 * @description 城市数据: 运营商在该城市的服务短信内容, 由SmsFilter按xml属性的位置填入
 */
public class City
{
    //城市在所属省份数组中的位置
    public int id = 0;
    //城市名称
    public String city_name = null;
    //城市代码
    public String city_code = null;
    //移动: 神州行, 动感地带, 全球通, 流量, 其他的查询短信
    public String sim_sz = null;
    public String sim_dg = null;
    public String sim_qq = null;
    public String sim_ll = null;
    public String sim_qt = null;
    //电信: 天翼的查询短信
    public String e_surfing = null;
    //联通: 沃的查询短信
    public String wo = null;
}
