package org.galvalor.stark.nativeads.a;

import java.util.List;

import org.galvalor.stark.nativeads.k;
import org.galvalor.stark.nativeads.p;

/**
 * Stand-in for the ad service's load listener: the loaded ads, or the error.
 */
public interface b_2 {
    void a(List<k> ads);

    void a(p error);
}
