/*
 * Holds one server's details as public fields that callers read and set directly.
 */
package com.rallevia.wifihotspot2.data;

public class ServerInfo {
	   public   String url;
       public   String lat ;
       public   String lon ;
       public   String name;
       public   String country ;
       public   String cc ;
       public   String sponsor;
       public   String id ;
       public   String url2;
       public   double distance;
       /**
        * A boxed Long that neither constructor sets, so it stays null until assigned; distance is
        * 0.0 after the no-argument constructor.
        */
       public  Long requestTime;
       public ServerInfo(){
           
       }
       public ServerInfo(String url, String lat, String lon, String name,
               String country, String cc, String sponsor, String id,
               String url2,double distance) {
           super();
           this.url = url;
           this.lat = lat;
           this.lon = lon;
           this.name = name;
           this.country = country;
           this.cc = cc;
           this.sponsor = sponsor;
           this.id = id;
           this.url2=url2;
           this.distance=distance;
       }

   
}
