(ns bellenex.core)

(defn -main [& args]
  (apply println args))

(defn -toString [this]
  (.getName (class this)))

(defn -equals [this other]
  (instance? (class this) other))

(defn -hashCode [this]
  (.hashCode (class this)))

(defn -clone [this]
  (bellenex.core.))
