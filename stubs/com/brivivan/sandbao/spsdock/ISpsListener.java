// Stand-in for the wallet app's SDK: the listener that receives the wallet's answer.
package com.brivivan.sandbao.spsdock;

public interface ISpsListener {
    void spsReturn(String controlFlag, String errorCode);
}
