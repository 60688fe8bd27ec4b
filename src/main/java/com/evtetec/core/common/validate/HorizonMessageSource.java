/*
 * Resolves validation message codes through Hi18n; only the code-and-locale overload does a
 * lookup, and the other two overloads always return null.
 */
package com.evtetec.core.common.validate;

import com.evtetec.language.Hi18n;
import com.evtetec.utils.StringUtil;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;

public class HorizonMessageSource implements MessageSource {
    @Override
    public String getMessage(String code, Object[] args, String defaultMessage, Locale locale) {
        return null;
    }

    @Override
    public String getMessage(String code, Object[] args, Locale locale) throws NoSuchMessageException {
        String result = null;
        // A code such as "user.name" splits at the first dot into group "user" and key "name",
        // while a code without a dot is looked up whole; args and locale are not used.
        if(code.contains(".")) {
            String group = code.substring(0, code.indexOf("."));
            String key = code.substring(code.indexOf(".")+1, code.length());
            result = Hi18n.getVal(group, key);
        } else {
            result = Hi18n.getVal(code);
        }

        // A result that StringUtil.hasValue rejects comes back as null instead of raising
        // NoSuchMessageException.
        return StringUtil.hasValue(result) ? result:null;
    }

    @Override
    public String getMessage(MessageSourceResolvable resolvable, Locale locale) throws NoSuchMessageException {
        return null;
    }
}
