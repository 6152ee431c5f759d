package com.torsarex.coyotebio.bean.weather;

import java.io.Serializable;

/**
 * 紫外线指数建议，Suggestion 的字段。No code reads its contents.
 */
public class Ultraviolet implements Serializable {
}
