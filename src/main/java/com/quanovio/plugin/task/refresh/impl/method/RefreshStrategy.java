/*
 * Chooses a RefreshService by callProtocol from the beans Spring collects, falling back to
 * POST_JSON.
 */
package com.quanovio.plugin.task.refresh.impl.method;

import com.quanovio.plugin.task.refresh.RefreshService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RefreshStrategy {

  private final static Logger log = LoggerFactory.getLogger(RefreshStrategy.class);


  /**
   * Spring fills this with every RefreshService bean keyed by bean name, replacing the initial
   * map. The keys are therefore names such as GET_JSON and POST_FROM.
   */
  @Autowired
  Map<String, RefreshService> refresh = new ConcurrentHashMap<>();

  @Resource(name = "POST_JSON")
  private RefreshService refreshService;

  public RefreshService getStrategy(String method) {
    RefreshService strategy = refresh.get(method);
    // An unknown name falls back to POST_JSON with a warning rather than failing the refresh.
    if (strategy == null) {
      log.warn("配置适配器：{},无法获取！已使用默认POST_JSON适配器！", method);
      return refreshService;
    }
    return strategy;
  }

  public List<String> getMethods() {
    // Returns a new list, so callers can change it without touching the registry.
    return new ArrayList<>(refresh.keySet());
  }
}
