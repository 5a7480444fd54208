-- Plugin oauth2 (023, 027): the OAuth2 client users
CREATE TABLE IF NOT EXISTS ability_provide_oauth (
    oauth_id VARCHAR(32) PRIMARY KEY,
    username VARCHAR(128),
    password VARCHAR(256),
    client_id VARCHAR(128),
    client_secret VARCHAR(64),
    cluster_id BIGINT,
    access_token TEXT,
    access_token_validity VARCHAR(16),
    start_switch INT,
    created_time DATETIME
);
