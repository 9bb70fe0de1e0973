/*
 * Turns a post time into a Chinese label: a day word or full date, plus morning/afternoon and a
 * 12-hour clock time. It accepts milliseconds or "yyyy/MM/dd HH:mm:ss" text. Both overloads ask
 * TimeFilter for a today/yesterday/day-before label and fall back to the full date.
 */
package com.evriza.owlfun.tools;

import android.util.Log;

import com.evriza.owlfun.config.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatterTime {
	
	/*
	 * 传入的时间参数为毫秒数
	 */
	public String GetDistance(long postTime){
		long curTime = System.currentTimeMillis();
		String str = TimeFilter(curTime, postTime);
		//不在今天/昨天/前天之内则显示完整日期
		if(str == ""){
			SimpleDateFormat sDformat = new SimpleDateFormat("yyyy年MM月dd日");
			str = sDformat.format(new Date(postTime));
		}
		// hh gives a 12-hour clock while HH picks the label: a 14:05 post yields "02:05" with hour
		// 14, so 下午.
		SimpleDateFormat sDformat2 = new SimpleDateFormat("hh:mm");
		String time = sDformat2.format(new Date(postTime));
		SimpleDateFormat sDformat3 = new SimpleDateFormat("HH");
		int hour = Integer.valueOf(sDformat3.format(new Date(postTime)).toString());
		if(hour < 12){
			Logger.e("hour", "" + hour);
			return str + ", 上午" + time;
		}
		return str + ", 下午" + time;
	}
	public String GetDistance(String postTime){
		Log.e("postTime", postTime);
		
		// If parsing fails, time stays 0 and the epoch instant is formatted.
		long time = 0;
		long curTime = System.currentTimeMillis();
		SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date source;
		
		try {
			source = simpleformat.parse(postTime);
			time = source.getTime();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		String str = TimeFilter(curTime, time);
		//不在今天/昨天/前天之内则显示完整日期
		if(str == ""){
			SimpleDateFormat sDformat = new SimpleDateFormat("yyyy年MM月dd日");
			str = sDformat.format(new Date(time));
		}
		SimpleDateFormat sDformat2 = new SimpleDateFormat("hh:mm");
		String tmp = sDformat2.format(new Date(time));
		SimpleDateFormat sDformat3 = new SimpleDateFormat("HH");
		// Same pieces as the other overload, but ordered period and time first, then the day
		// label.
		return Integer.valueOf(sDformat3.format(new Date(time)).toString()).intValue() < 12
				? "上午" + tmp + ", " + str : "下午" + tmp + ", " + str;
	}

private String  TimeFilter(long curTime,long postTime){
		
		String str = "";
		//一小时
		long hour = (curTime - postTime)/(1000 * 3600);
		if(hour <  24){//如果在今天，小时计时，则判断是今天/昨天
			SimpleDateFormat sDformat = new SimpleDateFormat("dd");
			String temp1 = sDformat.format(new Date(curTime));
			String temp2 = sDformat.format(new Date(postTime));
			if(temp1.equals(temp2)){
				str = "今天";
			}else{
				str = "昨天";
			}
		}else{
			// Only day-of-month fields are compared. Example: now is the 15th at 10:00 and the
			// post is the 13th at 20:00, 38 hours back; now minus 48 hours falls on the 13th, so
			// the label is 前天.
			long yestday = curTime - (1000 * 3600 * 24);//昨天
			long qiantian = curTime - (1000 * 3600 * 48);
			SimpleDateFormat sDformat = new SimpleDateFormat("dd");
			String yestday1 = sDformat.format(new Date(yestday));
			String qiantian1 = sDformat.format(new Date(qiantian));
			String postTime1 = sDformat.format(new Date(postTime));
			if(postTime1.equals(yestday1)){
				str = "昨天";
			}else if(postTime1.equals(qiantian1)){
				str = "前天";
			}
		}
		return str;
	}

    /**
     * 格式化号码成一定格式，只保留首字符，其余替换为*
     * @return
     */
    public static String StringFormatter(String userInfo){
        // Empty input throws at charAt(0); "alice" gives "a****".
        String userInfo1 = "";
        userInfo1 += userInfo.charAt(0);
        for (int i = 1; i < userInfo.length(); i++) {
            userInfo1 += "*";
        }
        return userInfo1;
    }

}
