package com.quanovio.abilitycommon.js;

import javax.script.Invocable;
import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the gateway library's script helper: runs a JavaScript routing script (Nashorn) and
 * calls the function it defines under the given name with the arguments.
 */
@Service
public class MngHelperService {

    public Object evalRoute(String functionName, String script, Object[] args) throws Exception {
        ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
        engine.eval(script);
        return ((Invocable) engine).invokeFunction(functionName, args);
    }
}
