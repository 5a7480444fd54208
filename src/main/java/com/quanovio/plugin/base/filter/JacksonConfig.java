/*
 * Registers a Spring Boot Jackson customizer that replaces String deserialization, so each
 * incoming JSON string value has all matches of the EMOJI pattern removed and is then trimmed.
 */
package com.quanovio.plugin.base.filter;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.quanovio.plugin.base.constant.PatternConstant;

import java.io.IOException;
import java.util.regex.Matcher;

import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JacksonConfig {
    /**
     * Strips emoji characters and surrounding whitespace from every deserialized string.
     */
    @Bean
    public Jackson2ObjectMapperBuilderCustomizer jackson2ObjectMapperBuilderCustomizer() {

        return jacksonMapper -> jacksonMapper.deserializerByType(String.class,
                new StdScalarDeserializer<String>(String.class) {
                    @Override
                    public String deserialize(JsonParser jsonParser, DeserializationContext ctx) throws IOException {
                        // getValueAsString gives null when the current token has no scalar text,
                        // such as the start of an object or array, and that case falls through to
                        // return null.
                        String text = jsonParser.getValueAsString();
                        if (text != null) {
                            Matcher matcher = PatternConstant.EMOJI.matcher(text);
                            // Trimming after the removal also drops whitespace that a removed
                            // match at either end leaves behind.
                            return matcher.replaceAll("").trim();
                        }
                        return null;
                    }
                });
    }

}
