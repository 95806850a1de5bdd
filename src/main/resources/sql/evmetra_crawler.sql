-- Datenbank evmetra_crawler: die Seedliste des Crawl-Dienstes
CREATE TABLE IF NOT EXISTS seedlist (
    domain  text PRIMARY KEY,
    crawled boolean NOT NULL DEFAULT false
);
