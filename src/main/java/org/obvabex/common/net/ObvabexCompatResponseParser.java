/*
 * Turns a response into a ServerTaskBase.SessionStat. It always records the status code. Only for
 * status 200 to 299 is the body passed to the task's parse method through a byte-counting stream,
 * and then the parse result, content length and transfer rate are recorded. Other statuses keep
 * errorCode -3 and no length or rate.
 */
package org.obvabex.common.net;

import android.os.SystemClock;

import g.z;

import org.obvabex.io.ByteCountingInputStream;
import org.zeus.ParseResult;
import org.zeus.parser.AbstractResponseParser;

/**
 * 把响应交给 ServerTaskBase 解析，并统计内容长度和传输速率。
 *
 */
public class ObvabexCompatResponseParser extends AbstractResponseParser<ServerTaskBase.SessionStat> {
  private final ServerTaskBase task;

  public ObvabexCompatResponseParser(ServerTaskBase task) {
    this.task = task;
  }

  @Override
  public ParseResult<ServerTaskBase.SessionStat> parser(z response) {
    ServerTaskBase.SessionStat stat = new ServerTaskBase.SessionStat();
    // -3 is the error code left in place when the status is outside 200 to 299.
    stat.errorCode = -3;
    int statusCode = response.b();
    stat.statusCode = statusCode;
    if (statusCode >= 200 && statusCode < 300) {
      final long parserStart = SystemClock.elapsedRealtime();
      ByteCountingInputStream input = new ByteCountingInputStream(response.f().c());
      stat.errorCode = task.parse(input);
      final long parserDuration = SystemClock.elapsedRealtime() - parserStart;
      long contentLength = response.f().b();
      // A length of zero or less falls back to the number of bytes the task's parse actually read.
      if (contentLength <= 0) {
        // 获取长度失败，则统计解析过的数据
        contentLength = input.getByteCount();
      }
      stat.contentLength = contentLength;
      // 传输速率
      if (contentLength > 0) {
        // Integer bytes per millisecond, times 1000, shifted right by 10; a duration of 0 is
        // raised to 1 ms. Example: 204800 bytes in 100 ms gives 2048, times 1000 is 2048000, and
        // shifted right by 10 gives 2000.
        stat.transferRate = (int) ((contentLength / Math.max(1, parserDuration)) * 1000 >> 10);
      }
    }

    return new ParseResult<>(stat);
  }
}
