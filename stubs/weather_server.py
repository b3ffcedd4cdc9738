#!/usr/bin/env python3
"""Stand-in for the weather server, which this project can't reach: answers every GET with the
weather JSON that WeatherDataManager reads, built from weather_data.json beside this file (read
anew for each request). The data file holds the current conditions and the daily forecast in °C,
today first; this adds the °F fields and each day's dt (Unix seconds, noon UTC of that day).

    python3 stubs/weather_server.py [port]     (default 8765, as R.string.weather_url)
"""
import json
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, HTTPServer

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "weather_data.json")


def fahrenheit(celsius):
    return round(celsius * 9 / 5 + 32, 1)


def weather():
    with open(DATA_FILE, encoding="utf-8") as f:
        data = json.load(f)
    data["currentTempFah"] = fahrenheit(data["currentTemp"])
    noon = int(time.time()) // 86400 * 86400 + 43200
    for i, day in enumerate(data["daily"]):
        day["dt"] = noon + i * 86400
        day["tempMaxFah"] = fahrenheit(day["tempMax"])
        day["tempMinFah"] = fahrenheit(day["tempMin"])
    return data


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        body = json.dumps(weather()).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
