/*
 * Holds the status code that marks a successful response, kept as a shared static value.
 */
package com.torsarex.coyotebio.data;

public class ErrorCode {

  // 成功状态码
  public static int SUCCESS = 200;


}
