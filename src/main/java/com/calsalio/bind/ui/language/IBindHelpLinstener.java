package com.calsalio.bind.ui.language;

/**
 * 根据当前语言编码获取对应内容
 */
public interface IBindHelpLinstener {

    /**
     * @param lang 语言编码
     * @return 对应内容
     */
    public String translateLanguage(String lang);

}
