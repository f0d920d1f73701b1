/*
 * Collects shared constants in one interface so classes implementing it can use them unqualified:
 * a service name, a set of int codes and a temp-data path built from external storage.
 */
package com.baidu.location;

import android.os.Environment;

/**
 * @Description 此类功能将各种常量定义在接口中
 */
interface au {

	/**
	 * location Server 服务的名称
	 */
	String h_2 = "baidu_location_service";

	int s_5 = 201;
	int long_ = 202;
	int if_ = 203;
	int O = 205;
	int b = 204;
	int i_2 = 206;
	int I = 207;
	int new_ = 208;
	int k_2 = 101;

	int K = 1;
	int for_ = 2;
	int j_2 = 3;
	int q_2 = 4;

	int else_ = 12;
	int D = 13;
	int goto_ = 14;
	int p_2 = 15;

	int J = 21;

	int F = 22;

	int n = 23;
	int do_ = 25;
	int void_ = 24;
	int char_ = 26;
	int o_2 = 27;
	int m_2 = 28;
	int g = 31;
	int w_2 = 41;
	int d_2 = 42;
	int case_ = 43;
	int B = 51;
	int e_2 = 52;
	int A = 55;
	int C = 53;
	int z = 54;
	int y = 56;
	int l = 57;
	int t_2 = 62;
	int L = 61;
	int P = 11;
	int E = 12000;
	int f_2 = 110;
	int int_ = 111;
	int byte_ = 1;
	int c_2 = 0;
	int M = 64;
	int G = 65;
	int r_2 = 63;
	int v_2 = 71;
	int x_2 = 81;
	int u = 91;
	int try_ = 92;
	int N = 5120;

	/**
	 * Computed once when the interface is first initialized, so later changes to the external
	 * storage location are not picked up.
	 */
	String H = Environment.getExternalStorageDirectory().getPath()
			+ "/baidu/tempdata";

}
