package com.rallevia.wifihotspot2.util;

/**
 * @description 手机号短信包
 */
public class SmsPacket
{
    //该运营商支持的城市：比如联通就在不同的省级会有不一样的提供自己的服务平台
    public City[] citys = null;
    //当前的省级对应的id
    public int id = 0;
    //省级的名称(可以是省，也可以是直辖市，还可以指特定地域)
    public String province_name = null;
    
    /**
     * @description 获取该运营商支持的ID
     * @param null
     * @return int
     */
    public int getId()
    {
        return id;
    }
    
    /**
     * @description 设置该运营商支持的城市信息，跳过为空的城市
     * @param city_data 城市数据
     * @return void
     */
    public void setCityData(City[] city_data)
    {
        // A null array throws here.
        final int cityNums = city_data.length;
        
        if (cityNums > 0)
        {
            citys = new City[cityNums];
            // Null entries are skipped by packing, so the tail of citys stays null; the array
            // length is not the count of cities.
            for (int i = 0, j = 0; i < cityNums; i++)
            {
                if (city_data[i] != null)
                {
                    citys[j++] = city_data[i];
                }
            }
        }
    }
    
    /**
     * @description 设置该运营商支持的id
     * @param id id
     * @return void
     */
    public void setId(int id)
    {
        this.id = id;
    }
    
    /**
     * @description 设置省级的名称
     * @param provider_name 省级的名称
     * @return void
     */
    public void setProvinceName(String provider_name)
    {
        this.province_name = provider_name;
    }
    
    /**
     * @description 转换显示省级的名字，主要为主程序的显示服务
     * @param null
     * @return String
     */
    public String toString()
    {
        return province_name;
    }
}
