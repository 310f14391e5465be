/*
 * Generates an electronic receipt number made of the current date (year, two-digit month,
 * two-digit day) followed by a random string, and stores it in the context under the configured
 * key. The public random parses a scope such as "0-9|a-k" into ordered start/end pairs. The
 * private random then fills each position from a randomly chosen pair. Any failure is logged, and
 * execute returns "-1" instead of throwing.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.base.LifeAction;

import java.util.Calendar;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * <p>
 * 功能描述：生成电子回单号。
 * </p>
 */
public class ElectronCertificateNoAction extends LifeAction {
  /**
   * Holds the context key that receives the number, not the number itself.
   */
  private String certificateNo = "";// 电子回单号

  /**
   * The empty default places an empty string between characters, so the output has no visible
   * separator.
   */
  private String delim = "";// 分隔符

  private int length = 12;// 生成串长度

  /**
   * Ranges are separated by '|' and written as start-end. The letters l and o fall in no default
   * range.
   */
  private String scope = "0-9|a-k|m-n|p-z";// 生成范围
  /**
   * Shared by every call. The public random is synchronized, which serialises its use.
   */
  private static final Random RANDOM = new Random(); // 随机数类

  /**
   * 设置存放电子回单号的key.
   *
   * @param certificateNo
   *            存放回单号context的key
   */
  public void setCertificateNo(String certificateNo) {
    this.certificateNo = certificateNo;
  }

  /**
   * 生成保存电子回单号方法.
   *
   * @param context
   *            the context
   * @return the string
   * @throws GENEException
   *             the GENE exception
   */
  @Override
  public String execute(Context context) throws GENEException {
    try {
      // 获取系统当前时间
      Calendar dt = Calendar.getInstance(TimeZone.getDefault());

      //获取系统当前年份
      int year = dt.get(Calendar.YEAR);
      String current_year = new StringBuilder(String.valueOf(year)).toString();

      //获取系统当前月份
      int currentMonths = dt.get(Calendar.MONTH) + 1;
      // Calendar.MONTH counts from 0, so one is added above to get 1–12 before padding.
      String strMonth;
      if (currentMonths < 10) {
        // 月份不足两位补零。例如：3月，这里才能返回03
        strMonth = "0" + currentMonths;
      } else {
        strMonth = String.valueOf(currentMonths);
      }

      //获取系统当前日期
      int day = dt.get(Calendar.DAY_OF_MONTH);
      String strDay;
      if (day < 10) {
        // 日期不足两位。例如：4号，这里才能返回04
        strDay = "0" + day;
      } else {
        strDay = String.valueOf(day);
      }

      GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "strDay==========" + strDay);
      // 取12位随机数
      String randomStr = random(length, scope, delim);
      GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "随机12位值" + randomStr);

      //拼接
      String certificateno = current_year + strMonth + strDay + randomStr;
      // With the default scope each random pick adds one character, so the number is the 8-digit
      // date plus 12 characters.
      GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "返回的电子回单号为" + certificateno);
      // 放到context里
      context.setDataValue(certificateNo, certificateno);
    } catch (Exception e) {
      // Any exception, including a bad scope, skips the context update. It is reported as "-1" to
      // the caller.
      GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, e.toString());
      return "-1";
    }
    return "0";
  }

  /**
   * 功能描述：产生随机数方法.
   *
   * @param count
   *            长度.
   *
   * @param scopes
   *            an array of string arrays containing pairs of numbers or
   *            pairs of chars multi length
   * @param delim
   *            the delim character to separate characters, null if no separation
   * @param random
   *            the source of randomness to use to generate the string
   * @return a random string of numbers and chars
   */
    private static String random(int count, String[][] scopes, String delim, Random random) {
      // A zero length gives an empty string before the scopes are checked.
      if (count == 0) {
        return "";
      } else if (count < 0) {
        throw new IllegalArgumentException("Requested random string length " + count + " is less than 0."); // NOPMD
      }
      int limit = scopes.length;
      boolean letters = false;
      boolean numbers = false;
      // This pass only sets flags. A pair of single characters counts as digits or letters by its
      // bounds, and any multi-character bound counts as numeric.
      for (int i = 0; i < limit; i++) {
        String[] scope = scopes[i];
        String startScope = scope[0];
        String endScope = scope[1];
        if (letters && numbers) {
          break;
        }
        if (startScope.length() <= 1 && endScope.length() <= 1) {
          char startChar = startScope.charAt(0);
          char endChar = endScope.charAt(0);
          if (!numbers && ((startChar >= '0' && startChar <= '9') || endChar >= '0' && endChar <= '9')) {
            numbers = true;
          }
          // The test 'A'..'z' also admits the few punctuation characters between 'Z' and 'a'. The
          // isLetter filter below rejects those when they are drawn.
          if (!letters && ((startChar >= 'A' && startChar <= 'z') || (endChar >= 'A' && endChar <= 'z'))) {
            letters = true;
          }
        } else {
          numbers = true;
        }
      }
      // A scope whose bounds are neither digits nor letters cannot produce anything and is
      // refused.
      if (!letters && !numbers) {
        throw new IllegalArgumentException("取值范围错误。"); // NOPMD
      }
      StringBuffer b = new StringBuffer();
      while (count-- != 0) {
        // Each range is equally likely whatever its size. With the default scope "0-9" is chosen a
        // quarter of the time, even though letters are far more numerous.
        int i = random.nextInt(limit);
        boolean isNumber = false;
        int start;
        int end;
        try {
          // Bounds that parse as integers give a numeric range, so "0-9" yields ints 0–9.
          // Otherwise the character code is used, so "a-k" gives 97..107, a range of 11.
          start = Integer.parseInt(scopes[i][0]);
          isNumber = true;
        } catch (NumberFormatException ex) {
          start = scopes[i][0].charAt(0);
        }
        try {
          end = Integer.parseInt(scopes[i][1]);
        } catch (NumberFormatException ex) {
          end = scopes[i][1].charAt(0);
        }
        int range = end - start + 1;
        int rand = random.nextInt(range);
        int randNum = start + rand;
        if (letters && !isNumber) {
          char randChar = (char) randNum;
          // A character that passes none of these tests is not appended, and count++ retries that
          // position.
          if (letters && numbers && Character.isLetterOrDigit(randChar)
          || letters && Character.isLetter(randChar)
          || numbers && Character.isDigit(randChar)
          || !letters && !numbers) {
            b.append(randChar);
            // The count > 0 check means the separator goes only between picks, never after the
            // last one.
            if (delim != null && count > 0) {
              b.append(delim);
            }
          } else {
            count++;
          }
        } else {
          // A numeric pick is appended in decimal. A range such as 10-99 therefore adds two
          // characters for one count, so the length counts picks, not characters.
          b.append(randNum);
          if (delim != null && count > 0) {
            b.append(delim);
          }
        }
      }
      return b.toString();
    }

  /**
   * 随机数生成主方法.
   *
   * @param count
   *            长度.
   * @param scope
   *            生成范围.
   * @param delim
   *            分隔符.
   * @return the string
   */
  public static synchronized String random(int count, String scope, String delim) {
    // Each '|'-separated token must contain '-'. The text before the first dash is the start and
    // the rest is the end.
    StringTokenizer st = new StringTokenizer(scope, "|");
    int len = st.countTokens();
    String[][] scopes = new String[len][2];
    for (int i = 0; i < len; i++) {
      String startStr, endStr;
      scope = st.nextToken();
      int dashIndex = scope.indexOf("-");
      startStr = scope.substring(0, dashIndex);
      endStr = scope.substring(dashIndex + 1, scope.length());
      // Single-character bounds are put in character order, so "z-a" becomes a..z. Longer bounds
      // must parse as integers and are put in numeric order; otherwise an IllegalArgumentException
      // is thrown.
      if (startStr.length() <= 1 && endStr.length() <= 1) {
        if (startStr.charAt(0) > endStr.charAt(0)) {
          String temp = startStr;
          startStr = endStr;
          endStr = temp;
        }
      } else {
        try {
          if (Integer.parseInt(startStr) > Integer.parseInt(endStr)) {
            String temp = startStr;
            startStr = endStr;
            endStr = temp;
          }
        } catch (NumberFormatException ex) {
          throw new IllegalArgumentException("取值范围设定错误 " + startStr + " 或 " + endStr + " 不是一个有效地范围值."); // NOPMD
        }
      }
      scopes[i][0] = startStr;
      scopes[i][1] = endStr;
    }
    // All calls pass the one shared RANDOM instance.
    return random(count, scopes, delim, RANDOM);
  }
}
