/*
 * Wraps one native record reached through the address in swigCPtr, whose len and ptr fields are
 * read and written by SPPjni calls. The public constructor allocates the record and owns it.
 */
package com.solrilor.payShield;

/**
 * \~English \defgroup SPPJava Java Wrapper for SPP \~Japanese \defgroup
 * SPPJava SPPのためのJavaラッパー
 * 
 */
class SPP_Unused {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected SPP_Unused(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(SPP_Unused obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public void delete() {
        // Clearing the owner flag and zeroing the address turn a second delete, such as the one
        // finalize makes, into a no-op.
        if (swigCPtr != 0 && swigCMemOwn) {
            SPPjni.delete_SPP_Unused(swigCPtr);
            swigCMemOwn = false;
        }
        swigCPtr = 0;
    }

    public void setLen(int value) {
        SPPjni.set_SPP_Unused_len(swigCPtr, value);
    }

    public int getLen() {
        return SPPjni.get_SPP_Unused_len(swigCPtr);
    }

    public void setPtr(String value) {
        SPPjni.set_SPP_Unused_ptr(swigCPtr, value);
    }

    public String getPtr() {
        return SPPjni.get_SPP_Unused_ptr(swigCPtr);
    }

    public SPP_Unused() {
        this(SPPjni.new_SPP_Unused(), true);
    }

}
