/*
 * Eagerly created process-wide singleton that holds one InitParam; callers store it with
 * setInitParam and read it back through getInstance, getting null until it is set.
 */
package com.example.live;

import com.gensee.entity.InitParam;

public class InitParamHolder {
    private InitParam initParam;
    private static InitParamHolder instance = new InitParamHolder();

    private InitParamHolder() {

    }

    public static InitParamHolder getInstance() {
        return instance;
    }

    public InitParam getInitParam() {
        return initParam;
    }

    public void setInitParam(InitParam initParam) {
        this.initParam = initParam;
    }

}
