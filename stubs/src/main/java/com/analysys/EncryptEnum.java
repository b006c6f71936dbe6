// Stand-in for the Analysys analytics SDK (com.analysys): the upload encryption choice.
package com.analysys;

public enum EncryptEnum {
    AES_CBC
}
